/*
 * Stand-in for QuickSDK (com.quicksdk, not served as a jar): the game role that pays.
 */
package com.quicksdk.entity;

public class GameRoleInfo {
}
