/*
 * Marker type: a submit sender is an IMessageTool and adds no methods of its own.
 */
package com.galmetec.client.api;

import com.galmetec.client.engine.IMessageTool;

public interface ISubmitSender extends IMessageTool {

}
