/*
 * Inherits all FileProvider behaviour unchanged, giving the app its own provider class.
 */
package com.tellatec.WebexpensesUI3.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
