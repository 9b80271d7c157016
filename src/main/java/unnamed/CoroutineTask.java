/*
 * Run as a coroutine body, it lists the files in the cache's scan folder, deletes each one whose
 * last change is more than a day before now, and then returns Unit.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Background work of the scan screen (kind 9): deletes captures in the cache older than a day.
public final class CoroutineTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * 86,400,000 ms, from 24 hours of 60 minutes of 60 seconds of 1000 ms.
     */
    private static final long MAX_AGE_MS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final int kind;

    public CoroutineTask(Context context, Continuation<?> continuation, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        File[] files = new File(context.getCacheDir(), "scan").listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and then nothing is
        // deleted.
        if(files != null) {
            long now = System.currentTimeMillis();
            for(File file : files) {
                // The test is strictly greater, so a file exactly one day old is kept.
                if(now - file.lastModified() > MAX_AGE_MS) {
                    file.delete();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
