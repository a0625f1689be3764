/*
 * Tests SecurityAuditLogger, which appends timestamped events to an encrypted file in filesDir and
 * reads them back as text. The tests cover order, reading back after the singletons are reset,
 * concurrent writes, refusing to write plain text when encryption cannot start, detection of a
 * changed file and clearing the log.
 */
package com.norbetix.ecosystem

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.Context.MODE_PRIVATE
import java.io.File
import kotlin.concurrent.thread

class SecurityAuditLoggerTest : AppTest() {

    /**
     * A getter, so every use calls getInstance again and picks up a new logger after
     * resetSingletons.
     */
    private val logger get() = SecurityAuditLogger.getInstance(app)
    private val logFile get() = File(app.filesDir, "security_audit.enc")

    private fun entries() = logger.getAuditLog().lines().filter { it.isNotBlank() }

    /**
     * Line shape: date and time, event name, details, separated by " | ". details go into the
     * pattern unescaped, so a dot in them matches any character.
     */
    private fun line(event: SecurityEvent, details: String) =
        Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\| ${event.name} \\| $details")

    @Test
    fun eventsAreAppendedEncryptedAndReadBackInOrder() {
        logger.logEvent(SecurityEvent.IDENTITY_CREATED, "alice created")
        logger.logEvent(SecurityEvent.BACKUP_RESTORED, "from backup.moon")

        // ISO_8859_1 maps each byte to one character, so the search covers every raw byte of the
        // file.
        val bytes = String(logFile.readBytes(), Charsets.ISO_8859_1)
        assertFalse(bytes.contains("alice created") || bytes.contains("IDENTITY_CREATED"))
        val lines = entries()
        assertEquals(lines.toString(), 2, lines.size)
        assertTrue(lines[0], line(SecurityEvent.IDENTITY_CREATED, "alice created").matches(lines[0]))
        assertTrue(lines[1], line(SecurityEvent.BACKUP_RESTORED, "from backup.moon").matches(lines[1]))

        resetSingletons() // as after an app restart
        assertEquals(lines, entries())
    }

    @Test
    fun eventsLoggedAtTheSameTimeAreAllKept() {
        (1..3).map { n -> thread { logger.logEvent(SecurityEvent.APP_LAUNCH, "thread $n") } }.forEach { it.join() }

        // Sorted because the threads finish in no fixed order.
        assertEquals((1..3).map { "thread $it" }, entries().map { it.substringAfterLast("| ") }.sorted())
    }

    @Test
    fun anEntryThatCannotBeEncryptedIsNotWrittenAsPlainText() {
        // A salt that is not valid Base64 stops encryption. The entry must then stay out of the
        // file and is instead kept in the audit_memory preferences.
        app.getSharedPreferences("audit_key_prefs", MODE_PRIVATE).edit()
            .putInt("audit_key_version", 2).putString("audit_salt", "not base64!").commit()

        logger.logEvent(SecurityEvent.APP_LAUNCH, "start")

        assertFalse(logFile.exists())
        assertTrue(app.getSharedPreferences("audit_memory", MODE_PRIVATE).getString("logs", "")!!.contains("APP_LAUNCH | start"))
    }

    @Test
    fun integrityFailsOnceTheFileIsAltered() {
        logger.logEvent(SecurityEvent.APP_LAUNCH, "start")
        assertTrue(logger.verifyIntegrity())

        val bytes = logFile.readBytes()
        // Flips the lowest bit of the last byte, which is enough for the check to fail.
        bytes[bytes.size - 1] = (bytes[bytes.size - 1].toInt() xor 1).toByte()
        logFile.writeBytes(bytes)

        assertFalse(logger.verifyIntegrity())
    }

    @Test
    fun clearedLogIsGoneAndStartsAfresh() {
        logger.logEvent(SecurityEvent.APP_LAUNCH, "start")

        logger.clearAuditLog()
        assertEquals("No audit log found", logger.getAuditLog())

        logger.logEvent(SecurityEvent.AUDIT_LOG_CLEARED, "by user")
        // Only the entry written after clearing remains.
        assertEquals(1, entries().size)
        assertTrue(line(SecurityEvent.AUDIT_LOG_CLEARED, "by user").matches(entries()[0]))
    }
}
