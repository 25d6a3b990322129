package com.peltalor.api.common;

/**
 * Base type of the request digests identified by DigestFactory.
 * 
 * @see DigestFactory
 */
public abstract class RequestDigest {}
