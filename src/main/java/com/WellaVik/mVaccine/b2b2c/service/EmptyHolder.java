/*
 * Declares an empty package-private final class with no members.
 */
package com.WellaVik.mVaccine.b2b2c.service;

final class EmptyHolder {
}
