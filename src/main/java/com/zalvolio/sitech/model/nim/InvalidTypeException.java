/*
 * Checked exception raised when a message's attachment has the wrong type.
 */
package com.zalvolio.sitech.model.nim;

public class InvalidTypeException extends Exception {
    public InvalidTypeException(){
        super();
    }

    public InvalidTypeException(String message){
        super(message);
    }
}
