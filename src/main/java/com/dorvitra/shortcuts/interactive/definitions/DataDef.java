/*
 * Declares an empty class with no fields or methods.
 */
package com.dorvitra.shortcuts.interactive.definitions;

public class DataDef {

}
