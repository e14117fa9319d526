/*
 * An abstract account exposing a password, a display name, a numeric role, a group and a
 * credentials check.
 */
package NorriNor;

public abstract class UserAccount {
    public abstract String getPassword();

    public abstract String getDisplayName();

    public abstract int getRole();

    public abstract UserGroup getGroup();

    public abstract boolean isUser(String credentials);
}
