/*
 * Builds a numeric message id from the current time in milliseconds times 10000 plus a static
 * counter that cycles from 1 to 9999 and then 0.
 */
package com.zalvolio.sitech.util.chat;

/**
 * 成员都是static
 */
public class MessageIdGenerator {
    private static int counter = 0;
    
    public static long nextId(){
        if( counter < 9999){
            counter ++;
        }else{
            counter = 0;
        }
        
        return System.currentTimeMillis() * 10000L + counter;
    }
}
