/*
 * Carries one chat message between two peers, plus the local state that its row in the chat needs.
 * The sender fills in the type, text and name, then sets the bytes with setByteArray. The receiver
 * gets the object back from the stream and calls saveByteArrayToFile, which saves the payload
 * locally and repoints filePath. Progress, ownership, ID and addresses are set by the callers and
 * travel along as plain fields.
 */
package com.pelvolix.privatetalk.Entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvolix.privatetalk.util.MediaFileUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

/**
 * One chat message. It crosses the wire as one Java-serialized object per connection, so both
 * peers need this exact class; every field is serializable (bytes and addresses, no Bitmap).
 * Types: -1 system, 1 text, 2 image, 3 video, 4 voice, 5 small file, 6 large file, 7 drawing,
 * 8 music.
 */
public class Message implements Serializable {
    /**
     * The ID is fixed, so both peers' copies of the class must keep this value; if they differ,
     * deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int mType;
    private String mText;
    /**
     * The raw payload, such as image, voice or file bytes, sent inside the serialized object. Its
     * size therefore adds directly to what crosses the wire.
     */
    private byte[] byteArray;
    private String chatName;
    private String fileName;
    private String filePath;
    private long fileSize;
    /**
     * Set through setFileTransferProgress; nothing in this class reads it or limits its range.
     */
    private int fileTransferProgress;
    /**
     * Filled in by callers to say whether the row belongs to this device; a new message starts as
     * false.
     */
    private boolean mine;
    private int ID;
    /**
     * Both addresses are java.net.InetAddress, which is Serializable, so they stay valid after the
     * object is read on the other peer.
     */
    private InetAddress senderAddress;
    private InetAddress clientAddress;

    /**
     * @param type     the message type
     * @param text     the typed text (never null)
     * @param bytes    the payload; callers pass null and set it later with setByteArray
     * @param chatName the sender's name, null for system rows
     */
    public Message(int type, String text, byte[] bytes, String chatName) {
        this.mType = type;
        this.mText = text;
        this.byteArray = bytes;
        this.chatName = chatName;
    }

    public int getmType() {
        return mType;
    }

    public String getmText() {
        return mText;
    }

    public String getChatName() {
        return chatName;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    /**
     * Decodes the given bytes; null or undecodable bytes give null.
     */
    public Bitmap byteArrayToBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileTransferProgress() {
        return fileTransferProgress;
    }

    public void setFileTransferProgress(int fileTransferProgress) {
        this.fileTransferProgress = fileTransferProgress;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public InetAddress getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(InetAddress senderAddress) {
        this.senderAddress = senderAddress;
    }

    public InetAddress getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(InetAddress clientAddress) {
        this.clientAddress = clientAddress;
    }

    /**
     * Writes the received bytes to MediaFileUtils.buildOutputPath(type, fileName) (for example a
     * type 8 song goes to Audio/, where MusicControlServer looks for it) and points filePath at
     * that copy, so the rows read the local file. Without bytes nothing is written.
     */
    public void saveByteArrayToFile(Context context) {
        // A missing payload and an empty one are treated alike: nothing is written and filePath
        // keeps its old value.
        if (byteArray == null || byteArray.length == 0) {
            return;
        }
        String path = MediaFileUtils.buildOutputPath(mType, fileName);
        // A null output path from MediaFileUtils means no file is written and filePath stays
        // unchanged.
        if (path == null) {
            return;
        }
        try {
            FileUtils.writeByteArrayToFile(new File(path), byteArray);
            // filePath is repointed only after the write succeeds, so when an IOException occurs
            // the old path remains.
            setFilePath(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
