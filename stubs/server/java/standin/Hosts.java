package standin;

/** The stand-in hosts, each registered under the outside host names it answers for. */
final class Hosts {

    static void registerAll() {
    }
}
