package com.lxt2.base;

/**
 * Replacement of the lxt2 platform's entity marker.
 */
public interface IEntity {
}
