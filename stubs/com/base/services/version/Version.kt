// Stand-in for the update-service SDK's version record (com.base.services.version.Version): the
// fields the update dialogs read, as the update service hands them over.
package com.base.services.version

class Version(
    val versionName: String,
    /** The dialog's title line. */
    val detail: String,
    val updateLog: String
)
