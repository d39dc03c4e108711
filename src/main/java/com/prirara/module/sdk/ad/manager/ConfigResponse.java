package com.prirara.module.sdk.ad.manager;

import java.io.Serializable;

/**
 * The ad server's answer to an order pull, as handed to MagicIntentService.
 */
public class ConfigResponse implements Serializable {
}
