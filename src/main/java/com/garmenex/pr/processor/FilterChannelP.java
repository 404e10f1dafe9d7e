/*
 * Keeps only payloads whose key is in the configured channel list. A List item is forwarded as a
 * Vector of its matching payloads, and a single DataPayload is forwarded only if it matches. Any
 * other item is dropped.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.pr.beans.DataPayload;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.annotation.Nonnull;

public class FilterChannelP  extends AbstractProcessor implements Closeable, Serializable
{

	private static final long serialVersionUID = 1L;

	
	private List<String> channels;
	

	public FilterChannelP(@Nonnull List<String> channels)
	{
		super();
		this.channels = channels;
	}

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception
	{
		
		if (item instanceof List)
		{
			List<DataPayload> items = (List<DataPayload>) item;
			Vector<DataPayload> payloads = new Vector<>();
			
			for (DataPayload payload : items)
			{
				if (this.channels.contains(payload.getKey()))
				{
					payloads.add(payload);
				}
			}
			
			// A list with no matches still goes out as an empty Vector. After a refused emit Jet
			// offers the item again, and it is filtered again.
			return tryEmit(payloads);
		}else if (item instanceof DataPayload)
		{
			DataPayload dataPayload = (DataPayload)item;
			if (this.channels.contains(dataPayload.getKey()))
			{
				return tryEmit(dataPayload);
			}
		}

		
		return true;
	}
	
	@Override
	public void close() throws IOException
	{
		
	}

}
