package com.cloud.h5update.utils;

import androidx.core.content.FileProvider;

/**
 * Declares no members, so all behavior comes unchanged from FileProvider.
 */
public final class UpdateFileProvider extends FileProvider {
}
