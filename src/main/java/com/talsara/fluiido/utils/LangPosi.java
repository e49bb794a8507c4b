/*
 * Declares four ordered constants, LANG_ONE through LANG_FOUR, without fields or behaviour.
 */
package com.talsara.fluiido.utils;

public enum LangPosi {
    LANG_ONE, LANG_TWO, LANG_THREE, LANG_FOUR
}
