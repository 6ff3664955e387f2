package com.dalleria.license;

public class Response2 {

    String text;

}
