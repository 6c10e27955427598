/*
 * Holds the parsed splash entries and picks one to show. An entry dated today wins first.
 * Otherwise the first entry whose sponsor is default is taken. Otherwise the pick is a draw
 * weighted by each entry's ratio.
 */
package com.aldadex.kardvask.splashScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SplashConfig
{
	ArrayList<SplashEntry>	splashEntries;
	boolean	containsDefault;
	boolean	containsTodaysDate;
	int	maxRand = 0;

	public SplashConfig()
	{
		splashEntries	= new ArrayList<SplashEntry>();
	}
	
	public void addSplashEntry(SplashEntry se)
	{
		splashEntries.add(se);
		// Both flags stay true once any added entry sets them, while maxRand sums every ratio.
		containsDefault		= (containsDefault		?	containsDefault		:	se.getContainsDefault());
		containsTodaysDate	= (containsTodaysDate	?	containsTodaysDate	:	se.getContainsTodaysDate());
		maxRand += se.getRatio();
	}
	
	public SplashEntry getSplash()
	{
		SplashEntry	se	= null;
		Random r		= new Random();
		int randInt		= r.nextInt(100);

		// The draw covers 0..maxRand-1 only when the ratios total at least 100. For example,
		// ratios 30 and 70 with a draw of 45 give tot 30 and then 100, so the second entry is
		// chosen. If no running total passes the draw, null is returned.
		if (!containsTodaysDate && maxRand >= 100)
		{
			randInt = r.nextInt(maxRand);
		}

		int tot	= 0;
		for (SplashEntry s: splashEntries)
		{
			if (containsTodaysDate)
			{
				if (!s.getContainsTodaysDate())
				{
					continue;
				}
			}
			else
			{
				if (containsDefault)
				{
					if (s.getContainsDefault())
					{
						se = s;
						break;
					}
					else
					{
						continue;
					}
				}
			}
			tot+= s.getRatio();
			if (randInt < tot)
			{
				se	= s;
				break;
			}
		}

		return se;
	}

}
