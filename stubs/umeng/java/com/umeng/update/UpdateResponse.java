package com.umeng.update;

/**
 * Stand-in for Umeng's update answer. The update service is not rebuilt here, so no answer ever
 * carries a new version.
 */
public class UpdateResponse {
}
