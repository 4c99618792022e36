package com.xiaomi.miuix;

/**
 * Impl of the host stub com.xiaomi.miuix.MiuiAstcModeHelperStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class MiuiAstcModeStubImpl implements com.xiaomi.miuix.MiuiAstcModeHelperStub {
}
