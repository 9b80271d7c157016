// Stand-in for the NP Manager resource-id de-obfuscator: hidden data stays hidden, d() returns the id it is given.
package np;

public final class NPFog {
    private NPFog() {
    }

    public static int d(int id) {
        return id;
    }
}
