/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.component.zirconia.event;

public class ReadGlobalBannerInfo {
}
