/*
 * Carries one completed scan code from the key-event helper to the React module.
 */
package com.prirato.partner.scanner

import com.prirato.partner.KeepAttr

class NormalScannerResult(val scanCode: String) : KeepAttr
