package mobi.caldaza.threekingdomsgo;

import com.caldaza.CaldaZaGCMIntentService;

/**
 * Adds nothing; all behavior comes from CaldaZaGCMIntentService.
 */
public class GCMIntentService extends CaldaZaGCMIntentService {
}
