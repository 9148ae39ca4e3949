/*
 * Declares no fields or methods, so it carries no data.
 */
package com.raldenex.bean;

public class UploadPicture {
}
