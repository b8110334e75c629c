/*
 * Turns a Base64 string back into text by decoding its bytes and XORing each resulting character
 * with the salt, which repeats cyclically.
 */
package com.priritor.android.app.srplayer.util2

import android.util.Base64

object Encryption {
    private fun xor(message: String, key: String): String {
        val messageChars = message.toCharArray()
        val keyChars = key.toCharArray()
        val messageLen = messageChars.size
        val keyLen = keyChars.size
        val newMessChar = CharArray(messageLen)
        for (i in 0 until messageLen) {
            // The key index wraps by modulo, so a 3-char key serves positions 0,1,2,0,1 and so on;
            // an empty key throws ArithmeticException here.
            newMessChar[i] = (messageChars[i].toInt() xor keyChars[i % keyLen].toInt()).toChar()
        }
        return String(newMessChar)
    }

    fun decrypt(message: String, salt: String): String {
        val messageByte = Base64.decode(message, Base64.DEFAULT)
        return xor(String(messageByte), salt)
    }
}
