/*
 * Abstract class with no fields or methods, declared only as a common supertype.
 */
package com.zalvolio.sitech.model;

public abstract class BaseCommand {
}
