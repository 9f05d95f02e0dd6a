// Stand-in for Android's print service, for the Robolectric runs only (registered with shadows= in
// robolectric.properties). The print service is a device's, and Robolectric has none, so
// PrintManager.print returns null there. This answers as a spooler does for a job it has just been
// handed: a job that carries the given name and attributes, in the created state, kept so that a
// run can see it. Nothing is printed or saved.
package printservice;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(PrintManager.class)
public class ShadowPrintManager {
    @RealObject
    private PrintManager printManager;
    private final List<PrintJob> printJobs = new ArrayList<>();
    private final Map<PrintJobId, PrintJobInfo> jobInfos = new HashMap<>();

    /**
     * The document adapter is never called, unlike on a device, where the spooler drives its
     * onStart, onLayout and onWrite; the job never leaves the created state.
     */
    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
            PrintAttributes attributes) {
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(printJobName);
        info.setAttributes(attributes);
        info.setState(PrintJobInfo.STATE_CREATED);
        PrintJob printJob = ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, info),
                ClassParameter.from(PrintManager.class, printManager));
        printJobs.add(printJob);
        jobInfos.put(info.getId(), info);
        return printJob;
    }

    /** PrintJob reads its state back through this while the job is not finished. */
    @Implementation
    protected PrintJobInfo getPrintJobInfo(PrintJobId printJobId) {
        return jobInfos.get(printJobId);
    }

    /** The jobs handed to this print service, oldest first. */
    public List<PrintJob> getPrintJobs() {
        return printJobs;
    }
}
