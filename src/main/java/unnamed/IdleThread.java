/*
 * A thread whose constructor stores nothing and whose run returns at once.
 */
package unnamed;

final class IdleThread extends Thread {
    IdleThread(GameCanvas canvas) {
    }

    public final void run() {
    }
}
