package com.dalleria.mvaccine.crypto;

public final class ParsedField {
    public int headerLength; // bytes taken by the tag and length octets, and by the value where a reader copies it out
    public int valueLength;  // length of value area
    public int tag;
    public int status;       // generic status flag for parsers (0 success, else error)
    public int padding;
    public byte[] value;     // parsed value slice
    public boolean complete;

    public ParsedField() {
        headerLength = 0;
        valueLength = 0;
        tag = 0;
        status = 0;
        padding = 0;
        value = null;
        complete = false;
    }
}
