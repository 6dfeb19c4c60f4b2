package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelvolix.privatetalk.util.PermissionHelper;

final class ChatMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

  final ChatActivity activity;


  ChatMenuItemClickListener(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.pick_image:
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // Replaces ACTION_PICK with ACTION_GET_CONTENT, keeping the image MIME type.
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        // A null result means no installed app handles the intent, and the click then does
        // nothing.
        if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
          activity.startActivityForResult(pickIntent, 1);
        }
        break;
      case R.id.take_photo:
        if (activity.hasCamera) {
          PermissionHelper.requestPermission(activity.activity, Manifest.permission.CAMERA, 7);
        } else {
          Toast.makeText(ChatActivity.appContext,
            "not support camera", Toast.LENGTH_SHORT
          ).show();
        }
        break;
    }
    // Returns true for every item, unmatched ids included, marking the click as consumed.
    return true;
  }
}
