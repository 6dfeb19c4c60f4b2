/*
 * Name and data string plus one extra value, with type recording which constructor built it: 1
 * carries an int number, 2 a long timestamp, 3 neither. Fields the chosen constructor does not set
 * stay 0.
 */
package com.pelvolix.privatetalk.Entities;

public final class TypedPayload {
    public String data;
    public String name;
    public int number;
    public long timestamp;
    public int type;

    public TypedPayload(String name, int number, String data) {
        this.type = 1;
        this.name = name;
        this.data = data;
        this.number = number;
    }

    /**
     * Overloading picks this constructor only for a long argument; an int literal selects the
     * number constructor instead.
     */
    public TypedPayload(String name, long time, String data) {
        this.type = 2;
        this.name = name;
        this.timestamp = time;
        this.data = data;
    }

    public TypedPayload(String name, String data) {
        this.type = 3;
        this.name = name;
        this.data = data;
    }
}
