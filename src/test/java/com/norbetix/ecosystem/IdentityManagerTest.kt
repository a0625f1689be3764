/*
 * Tests the identity manager against its database: creating and finding identities, storing
 * private keys encrypted, soft deletion into a recovery list with a thirty-day window, recovery,
 * permanent deletion, activation, bulk import, and the broadcast each write sends. Each test
 * starts from identities made with create and checks state through manager, allIdentities and the
 * DAOs of IdentityDatabase. The manager's calls run inside runBlocking and return a Result. A test
 * either unwraps it with getOrThrow or checks isFailure for the rejected cases.
 */
package com.norbetix.ecosystem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class IdentityManagerTest : AppTest() {

    /**
     * Milliseconds in one day, 86,400,000. The Long suffix matters: 31 * day is 2,678,400,000,
     * which would overflow Int.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun createListsAndFindsIdentities() {
        // The first identity made is Alice and the second is Bob, so the order of the arguments
        // decides which one starts active.
        val (alice, bob) = create("Alice", "Bob")

        for (identity in listOf(alice, bob)) {
            // The moonID doubles as the assertion message, so a failure shows the ID that was
            // rejected.
            assertTrue(identity.moonID, MoonIDGenerator.isValidMoonID(identity.moonID))
            assertTrue(identity.did.startsWith("did:moon:1:"))
        }
        // Expected shape: the lowercased name, six hex characters, three digits and four digits,
        // then the mmail.moon domain.
        assertTrue(alice.moonID.matches(Regex("alice[0-9a-f]{6}\\d{3}\\d{4}@mmail\\.moon")))
        assertTrue("the first identity is active", alice.isActive)
        assertFalse("later ones are not", bob.isActive)
        // Listing is newest first, so Bob, created second, comes before Alice.
        assertEquals(listOf(bob.moonID, alice.moonID), allIdentities().map { it.moonID })
        runBlocking {
            assertEquals(bob, manager.getIdentity(bob.moonID).getOrThrow())
            // An unknown ID is a success holding null, not a failure.
            assertNull(manager.getIdentity("nobody@mmail.moon").getOrThrow())
            assertEquals(alice.moonID, manager.getActiveIdentity().getOrThrow()!!.moonID)
            // A blank name must fail, and the count check below shows it left no row behind.
            assertTrue(manager.createIdentity("  ").isFailure)
        }
        assertEquals(2, allIdentities().size)
    }

    @Test
    fun privateKeyIsStoredEncryptedAndSignsForThePublicKey() {
        val (alice) = create("Alice")
        // Reads the raw row straight from the DAO to see what is actually persisted, bypassing the
        // manager's decryption.
        val stored = runBlocking { manager.identityDao.getById(alice.moonID)!! }
        val privateKey = runBlocking { manager.getPrivateKey(alice.moonID) }.getOrThrow()

        // Stored keys carry the s1: prefix and never contain the plain key that getPrivateKey
        // returns.
        assertTrue(stored.encryptedPrivateKey.startsWith("s1:"))
        assertFalse(stored.encryptedPrivateKey.contains(privateKey))
        // Signing with the decrypted key and verifying with the public key shows that decryption
        // returns the matching half of the pair.
        val signature = CryptoHelper.signData("challenge", privateKey)
        assertTrue(CryptoHelper.verifySignature("challenge", signature, alice.publicKey))
        // Unlike getIdentity, asking for the key of an unknown ID is a failure rather than null.
        assertTrue(runBlocking { manager.getPrivateKey("nobody@mmail.moon") }.isFailure)
    }

    @Test
    fun deleteKeepsACopyForRecoveryAndHandsOnTheActiveFlag() = runBlocking {
        val (alice, bob) = create("Alice", "Bob")

        assertTrue(manager.deleteIdentity(alice.moonID).getOrThrow())

        assertEquals(listOf(bob.moonID), allIdentities().map { it.moonID })
        // Deleting the active identity passes the active flag on to the remaining one.
        assertTrue("another identity becomes active", manager.getActiveIdentity().getOrThrow()!!.moonID == bob.moonID)
        assertEquals(listOf(alice.moonID), manager.getDeletedIdentities().getOrThrow().map { it.moonID })
        // A second delete of the same ID fails because it is no longer live.
        assertTrue(manager.deleteIdentity(alice.moonID).isFailure)
    }

    @Test
    fun onlyCopiesPastTheirThirtyDaysArePurged() = runBlocking {
        val (alice, bob) = create("Alice", "Bob")
        // Rows are inserted directly so their deletedAt can be set in the past.
        val dao = IdentityDatabase.getDatabase(app).deletedIdentityDao()
        val now = System.currentTimeMillis()
        // 31 and 29 days ago fall on either side of the thirty-day limit.
        dao.insert(deletedCopy("old@mmail.moon", deletedAt = now - 31 * day))
        dao.insert(deletedCopy("recent@mmail.moon", deletedAt = now - 29 * day))

        manager.deleteIdentity(alice.moonID).getOrThrow()

        // Only the 29-day copy survives beside Alice. Alice was deleted just now, so she lists
        // first: newest deletion first.
        assertEquals(listOf(alice.moonID, "recent@mmail.moon"), manager.getDeletedIdentities().getOrThrow().map { it.moonID })
        assertEquals(bob.moonID, allIdentities().single().moonID)
    }

    @Test
    fun recoverBringsTheIdentityBackInactive() = runBlocking {
        val (alice, bob) = create("Alice", "Bob")
        manager.deleteIdentity(alice.moonID).getOrThrow()

        assertTrue(manager.recoverIdentity(alice.moonID).getOrThrow())

        val recovered = manager.getIdentity(alice.moonID).getOrThrow()!!
        // A recovered identity comes back inactive even though it was active when deleted.
        assertFalse(recovered.isActive)
        assertEquals(alice.publicKey, recovered.publicKey)
        // Recovery keeps the original creation time and key rather than making a new identity.
        assertEquals(alice.createdAt, recovered.createdAt)
        assertTrue(manager.getDeletedIdentities().getOrThrow().isEmpty())
        // Bob kept the active flag while Alice was away and still holds it.
        assertTrue(manager.getIdentity(bob.moonID).getOrThrow()!!.isActive)
        assertTrue(manager.recoverIdentity("nobody@mmail.moon").isFailure)
    }

    @Test
    fun aCopyPastItsWindowCannotBeRecoveredAndIsRemoved() = runBlocking {
        val dao = IdentityDatabase.getDatabase(app).deletedIdentityDao()
        // deletedAt is now but canRecoverUntil is 1 ms in the past, so only the recovery deadline
        // decides.
        dao.insert(deletedCopy("late@mmail.moon", deletedAt = System.currentTimeMillis(), canRecoverUntil = System.currentTimeMillis() - 1))

        assertTrue(manager.recoverIdentity("late@mmail.moon").isFailure)

        // A failed recovery past the deadline also removes the expired copy and restores nothing.
        assertNull(dao.getById("late@mmail.moon"))
        assertTrue(allIdentities().isEmpty())
    }

    @Test
    fun permanentDeleteAndActivation() = runBlocking {
        val (alice, bob, carol) = create("Alice", "Bob", "Carol")

        assertTrue(manager.setActiveIdentity(carol.moonID).getOrThrow())
        // Activation is exclusive: exactly one identity stays active afterwards.
        assertEquals(listOf(carol.moonID), allIdentities().filter { it.isActive }.map { it.moonID })
        assertTrue(manager.setActiveIdentity("nobody@mmail.moon").isFailure)

        manager.deleteIdentity(bob.moonID).getOrThrow()
        // Permanent deletion only works on a copy already soft-deleted.
        assertTrue(manager.permanentlyDeleteIdentity(bob.moonID).getOrThrow())
        assertTrue(manager.getDeletedIdentities().getOrThrow().isEmpty())
        assertTrue("a live identity is not permanently deleted", manager.permanentlyDeleteIdentity(alice.moonID).isFailure)
        // Alice and Carol remain live.
        assertEquals(2, allIdentities().size)
    }

    @Test
    fun importAddsNewUpdatesNewerAndCountsBadEntries() = runBlocking {
        val (alice) = create("Alice")
        // One pair serves every entry: first is the public key and second the private key, as sync
        // passes them.
        val keys = CryptoHelper.generateStrongKeyPair()
        // createdAt 1000 ms after the stored one should update; the older entry is held back for
        // the second import.
        val newer = sync(alice.moonID, "Alice Renamed", keys, alice.createdAt.time + 1000)
        val older = sync(alice.moonID, "Alice Old", keys, alice.createdAt.time - 1000)
        // A new ID in the generator's shape, imported as inactive.
        val fresh = sync("dave1234561231234@mmail.moon", "Dave", keys, 1000L, isActive = false)
        // Expected to be rejected: it is counted as failed and reported in errors by its ID.
        val bad = sync("bad@mmail.moon", "Bad", keys, 0L)

        val result = manager.importIdentities(listOf(newer, fresh, bad)).getOrThrow()

        assertEquals(1, result.imported)
        assertEquals(1, result.updated)
        assertEquals(1, result.failed)
        assertEquals("bad@mmail.moon", result.errors.single().moonID)
        assertEquals("Alice Renamed", manager.getIdentity(alice.moonID).getOrThrow()!!.name)
        // An imported private key reads back unchanged through getPrivateKey.
        assertEquals(keys.second, manager.getPrivateKey(fresh.moonID).getOrThrow())

        // An entry older than the stored one is skipped: nothing is updated and the name stays as
        // renamed.
        val again = manager.importIdentities(listOf(older)).getOrThrow()
        assertEquals(0, again.updated)
        assertEquals("Alice Renamed", manager.getIdentity(alice.moonID).getOrThrow()!!.name)
    }

    @Test
    fun everyWriteAnnouncesDataChanged() {
        // Counts DATA_CHANGED broadcasts seen by the receiver.
        var changes = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                changes++
            }
        }, IntentFilter("com.norbetix.ecosystem.DATA_CHANGED"))
        // Runs one write and returns how many broadcasts it caused. LocalBroadcastManager delivers
        // through a main-thread handler, so counting happens only after idle().
        fun changesAfter(write: suspend () -> Unit): Int {
            val before = changes
            runBlocking { write() }
            idle()
            return changes - before
        }

        val (alice, bob) = create("Alice", "Bob")
        idle()
        // One broadcast for each created identity.
        assertEquals(2, changes)
        assertEquals(1, changesAfter { manager.setActiveIdentity(bob.moonID).getOrThrow() })
        assertEquals(1, changesAfter { manager.deleteIdentity(alice.moonID).getOrThrow() })
        assertEquals(1, changesAfter { manager.recoverIdentity(alice.moonID).getOrThrow() })
        assertEquals(1, changesAfter { manager.createIdentity("Carol").getOrThrow() })
        val keys = CryptoHelper.generateStrongKeyPair()
        // A one-entry import is a single write and sends exactly one broadcast.
        assertEquals(1, changesAfter { manager.importIdentities(listOf(sync("erin1234561231234@mmail.moon", "Erin", keys, 5L))).getOrThrow() })
    }

    /**
     * Builds a recovery row. Only moonID and the two timestamps matter to the tests; by default it
     * stays recoverable for thirty days after deletedAt.
     */
    private fun deletedCopy(moonID: String, deletedAt: Long, canRecoverUntil: Long = deletedAt + 30 * day) =
        DeletedIdentityEntity(
            moonID = moonID, name = "Old", publicKey = "pk", encryptedPrivateKey = "s1:x", did = "did:moon:1:x",
            createdAt = 1L, deletedAt = deletedAt, originalCreatedAt = 1L, canRecoverUntil = canRecoverUntil
        )

    /**
     * Builds an import entry with keys.first as public key and keys.second as private key. It is
     * active unless stated otherwise.
     */
    private fun sync(moonID: String, name: String, keys: Pair<String, String>, createdAt: Long, isActive: Boolean = true) =
        IdentitySync(name, moonID, keys.first, keys.second, "did:moon:1:abc", createdAt, isActive)
}
