/*
 * Three-value enum recording a permission's state: IZIN, LUAR or TOLAK.
 */
package app.bridge;

public enum PermissionState { IZIN, LUAR, TOLAK }
