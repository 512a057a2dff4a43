/*
 * Combines a source key and a signature into one Glide Key. Two keys are equal only when both
 * parts are equal. The disk cache digest receives the source key first and then the signature, so
 * that order shapes the resulting cache name.
 */
package com.dordevo.wechatc.utils.image;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A cache key for the original source data or a resized version of that source written to the
 * local cache.
 */
public class DataCacheKey implements Key {
    private final Key sourceKey;
    private final Key signature;

    DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    Key getSourceKey() {
        return sourceKey;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = sourceKey.hashCode();
        // Standard 31-multiplier combination over the same two fields that equals compares, which
        // keeps hashCode consistent with equals.
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{" + "sourceKey=" + sourceKey + ", signature=" + signature + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
