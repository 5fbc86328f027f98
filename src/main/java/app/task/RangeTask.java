/*
 * Abstract task carrying start and end bounds fixed at construction; subclasses implement visit
 * against an AlertParser2.
 */
package app.task;

import app.alert.AlertParser2;

public abstract class RangeTask {
    public final int start, end;

    public RangeTask(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public abstract void visit(AlertParser2 parser2);
}
