/*
 * Empty marker interface; implementing types gain no members from it.
 */
package com.albeza.box.bean;

public interface IRecord {
}
