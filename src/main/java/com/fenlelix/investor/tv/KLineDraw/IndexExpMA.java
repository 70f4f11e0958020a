/*
 * Smooths float series into a parallel output, with no shared state. The exponential form seeds
 * the output with the first input and then sets each result to nWeight/(nPeriod+1) of the new
 * input plus (nPeriod+1-nWeight)/(nPeriod+1) of the previous result. calc and calcInput do this on
 * lists, and calc2 does it on arrays. ccMovingAverage chooses between the array form with weight 1
 * and the windowed simple average in ccMathMA. ccSSD gives a rolling root of the mean of squared
 * deviations.
 */
package com.fenlelix.investor.tv.KLineDraw;

import java.util.ArrayList;

public class IndexExpMA {
	/**
	 * Appends to arResult and reads arResult.get(i-1), so the list must be empty on entry. Example
	 * with nPeriod 9 and nWeight 2: the new input weighs 0.2 and the previous result 0.8, so
	 * inputs 10 and 20 give 10 and then 12.
	 */
	public static boolean calc(ArrayList<Float> arInput,
			ArrayList<Float> arResult, int nPeriod, int nWeight) {
		int nCount = arInput.size();
		if(nCount<1) return true;
			int i=0;
		    arResult.add(arInput.get(0));
			for( i=1; i<nCount; i++)
			{
				Float nv=arInput.get(i);
				float fv=(float)nWeight/(nPeriod+1);
				float tempr=fv*nv;
				
				fv=(float)((nPeriod+1-nWeight))/(nPeriod+1);
				Float r=arResult.get(i-1);
				tempr += fv*r;
				arResult.add(tempr);
			}
		return true;
	}
	 public static  boolean calcInput(ArrayList<Float> arInput, ArrayList<Float> arResult,int nPeriod, int nWeight)
	  {
		    // Gives the same values as calc, with the same rule that arResult starts empty; an
		    // empty input adds nothing and still returns true.
		    int nCount = arInput.size();
		    if( nCount<1) return true;

		    arResult.add(arInput.get(0));
		    for(int i=1; i<nCount; i++)
		    {
		          float fv=((float)nWeight)/(nPeriod+1);
		          float curr=arInput.get(i)*fv;
		          fv=((float)((nPeriod+1-nWeight)))/(nPeriod+1);
		          float pre=arResult.get(i-1);
		          arResult.add(curr+fv*pre);
		    }
	  	return true;
	  }

	public static   boolean   calc2   (   float[]   arInput,   float[]   arResult,   int   nCount   ,   float   nPeriod,
	            float   nWeight   )   {
	                // nCount bounds both arrays, which need at least nCount slots. Float
	                // parameters keep nWeight/(nPeriod+1) from being cut down by integer division.
	                if(nCount<1)   return   true;
	                arResult[0]   =   arInput[0];
	                for(int   i=1;   i<nCount   ;   ++i)   {
	                            arResult[i]   =   nWeight   /   (nPeriod   +   1)   *   arInput[i];
	                            arResult[i]   +=   (nPeriod   +   1   -   nWeight)   /   (   nPeriod   +   1)
	                                        *   arResult[i   -   1];
	                }
	                return   true;
	    }
	  
	  public   static   void   ccMathMA   (   float[]   arInput   ,   float[]   arResult,
	      int   nCount   ,   int   nPeriod   )
	{
	             float   Sum   =   0;
	             int   i;
	             // Until a full window exists, each slot averages the i+1 values seen so far.
	             // Example with nPeriod 3 and inputs 1,2,3,4: 1, 1.5, 2, then the sum becomes
	             // 6+4-1=9 and gives 3.
	             for(i   =   0   ;   i   <   Math.min(   nPeriod   ,   nCount   )   ;   i   ++   )   {
	                   Sum   +=   arInput[i];
	                   arResult[i]   =   Sum   /   (i   +   1);
	             }
	             // Slides the window by adding the entering value and dropping the one nPeriod
	             // back, so each step costs O(1).
	             for(i   =   nPeriod;   i   <   nCount   ;   i   ++)   {
	                   Sum   +=   arInput[i]   -   arInput[i   -   nPeriod];
	                   arResult[i]   =   Sum   /   nPeriod;
	             }
	}
	
	  public   static   boolean   ccMovingAverage   (   float[]   arInput,   float[]   arResult,
	              int   nCount   ,   int   nPeriod   ,   int   maType   )   {
	            boolean   ret;
	            switch(maType)   {
	            // Type 1 is the simple windowed average; any other type is exponential with weight
	            // 1, so nPeriod 9 gives each new value a weight of 0.1.
	            case   1:
	                ccMathMA   (   arInput,   arResult,   nCount,   nPeriod   )   ;
	                ret   =   true;
	                break   ;
	            default:
	                ret   =   calc2   (   arInput,   arResult,   nCount,   nPeriod,   1   )   ;
	                break   ;
	            }             
	            return   ret;
	}

	  public   static   boolean   ccSSD   (   float[]   arDeviation,   float[]   arSD,   int   nCount,   int   nPeriod   )
	  {
	              double   Sum   =   0;
	              // Raised to 1 so the window divisor and the index i-nPeriod stay valid.
	              if(   nPeriod   <   1   )   {
	                          nPeriod   =   1   ;
	              }
	              int   i   =   0;
	              // Early slots average the squares seen so far. Example with deviations 3 and 4
	              // and nPeriod 2: sqrt(9/1)=3, then sqrt(25/2)≈3.54.
	              for(   i   =   0   ;   i   <   Math.min(   nPeriod   ,   nCount   )   ;   ++   i   )   {
	                        float   R   =   arDeviation[i];
	                        Sum   +=   R   *   R;
	                        arSD[i]   =   (   float)Math.sqrt(   Sum   /   (   i   +   1)   )   ;
	              }
	              // Keeps a running sum of squares, swapping the square that leaves the window for
	              // the one that enters. The sum is a double to limit drift over long series.
	              for(   i   =   nPeriod   ;   i   <   nCount   ;   ++   i   )   {
	                        float   R   =   arDeviation[i   -   nPeriod];
	                        Sum   -=   R   *   R;
	                        R   =   arDeviation[i];
	                        Sum   +=   R   *   R;
	                        arSD[i]   =   (   float)Math.sqrt(   Sum   /   nPeriod   );
	              }
	              return   true;
	}
}
