/*
 * Declares an empty final class with no fields or methods of its own.
 */
package cn.elreza.kotvgame.install;

public final class AppInstallHolder {
}
