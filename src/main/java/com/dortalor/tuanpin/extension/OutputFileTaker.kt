/*
 * Declares a private class that holds one nullable, mutable File reference.
 */
package com.dortalor.tuanpin.extension

import java.io.File

private class OutputFileTaker(var file: File? = null)
