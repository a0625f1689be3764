/*
 * Lists the kinds of security event; SecurityAuditLogger writes each constant's name into every
 * log line, so renaming a constant changes new entries.
 */
package com.norbetix.ecosystem

enum class SecurityEvent {
    APP_LAUNCH,
    IDENTITY_CREATED,
    IDENTITY_DELETED,
    IDENTITY_RECOVERED,
    AUTHENTICATION_SUCCESS,
    AUTHENTICATION_FAILED,
    BACKUP_CREATED,
    BACKUP_RESTORED,
    SECURITY_SETTINGS_CHANGED,
    SUSPICIOUS_ACTIVITY,
    BIOMETRIC_USED,
    RECOVERY_PHRASE_GENERATED,
    AUDIT_LOG_VIEWED,
    AUDIT_LOG_CLEARED,
    DEVICE_SYNC_COMPLETED
}
