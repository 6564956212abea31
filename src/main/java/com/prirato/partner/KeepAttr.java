package com.prirato.partner;

/**
 * Marks the JSON models whose fields keep their names, since Gson reads them by name.
 */
public interface KeepAttr {
}
