/* Stand-in for ProtoLayout's ImageFormat enum (not served): a format by its number. */
package r1;

public final class p3_2 {

    public final int number;

    private p3_2(int number) {
        this.number = number;
    }

    public static p3_2 forNumber(int number) {
        return new p3_2(number);
    }
}
