package com.ralnoria.p2p;

// Passed to the native StartUp; StartUp is not called in this tree, so no field is read.
public class Client_Conf {
}
