/*
 * Stand-in for YSDK's friend relation result.
 */
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
