package net.belrolix.lib;

import android.content.Context;
import android.os.Handler;

/**
 * Command that is run with a Context and a Handler.
 */
interface RunCommand
{
	void run(Context context, Handler handler);
}
