/*
 * Declares an empty public class with no fields or methods.
 */
package net.ralnotor.pocket.parent.bean;

public class paramBean {

}
