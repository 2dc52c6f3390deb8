package com.obvofen.core.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process for this file; renaming it orphans stored sessions.
 */
internal val Context.sessionStore by preferencesDataStore(name = "ks_session")
