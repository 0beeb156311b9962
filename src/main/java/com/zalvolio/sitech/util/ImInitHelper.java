package com.zalvolio.sitech.util;

/**
 * Options handed to the IM kit when ImManager initialises it; the app keeps the kit's defaults.
 */
public class ImInitHelper {
}
