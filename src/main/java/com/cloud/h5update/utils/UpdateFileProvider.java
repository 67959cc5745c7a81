package com.cloud.h5update.utils;

import y0.b_2;

/**
 * Declares no members, so all behavior comes unchanged from b_2.
 */
public final class UpdateFileProvider extends b_2 {
}
