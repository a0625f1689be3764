package com.norbetix.ecosystem

private object ChecksumFieldJoiner : (CrossDeviceIdentityBackup) -> CharSequence {
        override fun invoke(id: CrossDeviceIdentityBackup): CharSequence {
            // Field order and the ':' separator fix the checksum input; reordering changes every
            // result.
            return listOf(
                id.moonID,
                id.publicKey,
                id.did,
                id.createdAt.toString(),
                id.name,
                id.isActive.toString(),
                id.backupEnabled.toString()
            ).joinToString(":")
        }
    }
