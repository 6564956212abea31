package com.prirato.partner.scanner

import android.text.TextUtils
import android.view.KeyEvent
import com.prirato.partner.YHLog
import org.greenrobot.eventbus.EventBus

/**
 * Builds scan codes one key at a time from hardware key events. When Enter arrives, it posts the
 * text as a sticky NormalScannerResult on EventBus and then clears the buffer. One shared instance
 * keeps the buffer and the shift state between calls, so all key events of a scan must reach it in
 * order.
 */
public class ScanCodeHelper {

    var isCapital: Boolean = false

    private val resultBuffer: StringBuilder = StringBuilder()

    companion object {
        var inst: ScanCodeHelper? = null

        // Creates the instance on the first call and returns that same one afterwards.
        fun getInstance(): ScanCodeHelper? {
            if (inst == null) {
                inst = ScanCodeHelper()
            }

            return inst
        }
    }

    fun handleScanEvent(event: KeyEvent) {
        // Only key-down counts, so each physical press adds one character.
        if (event.action != KeyEvent.ACTION_DOWN) return
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {

            // An Enter with nothing buffered posts no result.
            if (resultBuffer.isEmpty()) return

            YHLog.i("scan result code = ${resultBuffer}")

            EventBus.getDefault().postSticky(NormalScannerResult(resultBuffer.toString()))
            resultBuffer.setLength(0)
        } else {
            val code = getScanCode(event.keyCode).toString()
            // Unmapped keys, including shift itself, map to a space that trims to empty and is
            // dropped.
            if (TextUtils.isEmpty(code.trim())) return

            resultBuffer.append(code)
        }
    }

    private fun getScanCode(keycode: Int): Char {
        YHLog.d("key code = ${keycode}")

        // The letter offset is added to the base character, for example shift then KEYCODE_C gives
        // 2 + 'A'.code, which is 67 and produces 'C'.
        val result: Char = when (keycode) {
            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                (keycode - KeyEvent.KEYCODE_A + (if (isCapital) 'A'.code else 'a'.code)).toChar()
            }

            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                (keycode - KeyEvent.KEYCODE_0 + '0'.code).toChar()
            }

            KeyEvent.KEYCODE_PERIOD -> {   //点号
                '.'
            }

            KeyEvent.KEYCODE_MINUS -> {  //-号
                if (isCapital) {
                    '_'
                } else {
                    '-'
                }
            }

            KeyEvent.KEYCODE_SLASH -> {  // /号
                if (isCapital) {
                    '?'
                } else {
                    '/'
                }
            }

            KeyEvent.KEYCODE_BACKSLASH -> {  //反斜杠
                if (isCapital) {
                    '|'
                } else {
                    '\\'
                }
            }

            KeyEvent.KEYCODE_EQUALS -> {  // 等号
                '='
            }

            else -> {
                ' '
            }
        }

        // This flag is recomputed after every key, so a shift only affects the next key: shift,
        // minus, minus gives "_-".
        isCapital = keycode == KeyEvent.KEYCODE_SHIFT_LEFT || keycode == KeyEvent.KEYCODE_SHIFT_RIGHT

        return result
    }

    /**
     * This discards a partial code without posting it and leaves isCapital as it was.
     */
    fun reset() {
        resultBuffer.setLength(0)
    }
}
