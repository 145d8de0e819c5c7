/*
 * Lists the three kinds of write a record can undergo: create, update and delete.
 */
package com.tellatec.WebexpensesUI3.util;

public enum CrudOperation {
    CREATE,
    UPDATE,
    DELETE;
}
