package com.renvonor.zeroenglish.explain;

import com.renvonor.englishyinbiao.explain.ExplainTabActivity;

/**
 * 隐私政策和用户协议：与讲解页相同，显示 EXTRA_EXPLAIN_RAW_ID 指定的文本，标题为 EXTRA_UNIT_NAME。
 */
public class YinsishengmingActivity extends ExplainTabActivity {
}
