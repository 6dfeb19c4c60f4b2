/*
 * Deserializes a single message object from a connection while limiting which classes may be
 * loaded. ObjectInputStream calls resolveClass for every class descriptor in the stream; names
 * that are neither the message class nor in FIELD_CLASSES are refused there, before any instance
 * is made. readMessage then checks the type of the object that was read.
 */
package com.pelvolix.privatetalk.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the one object a connection carries. Only the expected message class and the types of
 * its fields (byte[], String, InetAddress) are resolved; any other class is refused before it is
 * created.
 */
final class MessageInputStream extends ObjectInputStream {

	/**
	 * Names in the form ObjectStreamClass reports them, where "[B" is a byte array; Inet4Address
	 * and Inet6Address are listed because an InetAddress field arrives as one of these subclasses.
	 */
	private static final List FIELD_CLASSES = Arrays.asList("[B", "java.lang.String",
			"java.net.InetAddress", "java.net.Inet4Address", "java.net.Inet6Address");
	private final Class messageClass;

	MessageInputStream(InputStream in, Class messageClass) throws IOException {
		super(in);
		this.messageClass = messageClass;
	}

	/**
	 * @return the message; anything else (another class, a string, null) throws an IOException
	 */
	final Object readMessage() throws IOException, ClassNotFoundException {
		Object object = readObject();
		if (!messageClass.isInstance(object))
			throw new InvalidObjectException("Not a " + messageClass.getName());
		return object;
	}

	@Override
	protected final Class<?> resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException {
		String name = desc.getName();
		// Matching is by exact name, so a subclass of the message class is refused as well.
		if (!name.equals(messageClass.getName()) && !FIELD_CLASSES.contains(name))
			throw new InvalidClassException(name, "Unexpected class in message stream");
		// Allowed names are then loaded through the default lookup.
		return super.resolveClass(desc);
	}
}
