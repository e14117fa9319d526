/*
 * Fixed account whose isUser accepts only the exact string "root"; it has no group and returns a
 * constant role value.
 */
package NorriNor;

class RootPrincipal extends UserAccount {
    @Override
    public String getPassword() {
        return "";
    }
    @Override
    public String getDisplayName() {
        return "";
    }
    @Override
    public int getRole() {
        return 6;
    }
    @Override
    public UserGroup getGroup() {
        return null;
    }
    @Override
    public boolean isUser(String credentials) {
        return "root".equals(credentials);
    }
}
