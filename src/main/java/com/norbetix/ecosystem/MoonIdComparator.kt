package com.norbetix.ecosystem

private class MoonIdComparator : Comparator<CrossDeviceIdentityBackup> {
        override fun compare(a: CrossDeviceIdentityBackup, b: CrossDeviceIdentityBackup): Int {
            // Orders by moonID only; backups with equal moonIDs compare as equal.
            return compareValues(a.moonID, b.moonID)
        }
    }
