package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

// Once per process, after the scan screen closes: its old captures are cleared from the cache (CoroutineTask 9).
public final class ScanSetup {
    public static final CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    public static final AtomicBoolean started = new AtomicBoolean(false);

    private ScanSetup() {
    }
}
